-- Example content for each screen; see README.md for the form of each column.
INSERT INTO game_type (id, description) VALUES (1, 'Jelöld be az összes helyes választ, majd értékeld ki.');
INSERT INTO game_type (id, description) VALUES (2, 'Döntsd el minden állításról, hogy igaz vagy hamis.');
INSERT INTO game_type (id, description) VALUES (3, 'Írd be a válaszokat a kérdések alá.');
INSERT INTO game_type (id, description) VALUES (4, 'Rakd ki a betűkből a választ.');
INSERT INTO game_type (id, description) VALUES (5, 'Kaparj, és válaszd ki, mit látsz a képen.');
INSERT INTO game_item (id, type_id, long_description_html) VALUES (1, 3, '<h3>Magyarország</h3><p>Kérdések hazánk földrajzáról.</p>');
INSERT INTO game_item (id, type_id, long_description_html) VALUES (2, 2, '<p>Olvasd el a szabályokat, majd indítsd a játékot.</p>');
INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items) VALUES (1, 1, 1, 1, 10, 3,
 '[{"question":"Melyik város magyar megyeszékhely?","answers":[{"answer":"Pécs","correct":1},{"answer":"Bécs","correct":0},{"answer":"Eger","correct":1}]},
   {"question":"Melyik folyó folyik át Budapesten?","answers":[{"answer":"Duna","correct":1},{"answer":"Tisza","correct":0}]}]');
INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items) VALUES (1, 1, 2, 2, 5, 2,
 '[{"text":"A Balaton Közép-Európa legnagyobb tava.","true":true},{"text":"A Kékes 2000 méternél magasabb.","true":false}]');
INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items) VALUES (1, 1, 3, 3, 10, 2,
 '[{"question":"Mi Magyarország fővárosa?","answer":"Budapest"},{"question":"Melyik a leghosszabb magyar folyó?","answer":"Tisza"}]');
INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items) VALUES (1, 1, 4, 4, 20, 2,
 '[{"question":"Melyik város a Mecsek alján fekszik?","answer":"Pécs"}]');
INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items) VALUES (1, 2, 5, 5, 15, 2,
 '[{"question":"Milyen színű a kép?","file":"src/main/res/drawable/bg_game.png","rotate":false,"answers":[{"text":"Kék","true":true},{"text":"Piros","true":false},{"text":"Zöld","true":false}]}]');
INSERT INTO content (id, lang, content_start, content_end) VALUES (10, 'hu',
 '<div class="list"><a class="abc-sorrend-gomb">ABC</a> <a class="legkozelebb-gomb">Legközelebb</a> <a class="varosok-gomb">Városok</a><ul>', '</ul></div>');
INSERT INTO content (id, lang, content_start, content_end) VALUES (101, 'hu',
 '<li><!-- PH_BR_IMAGE_PH --><h2><!-- PH_BR_TITLE_PH --></h2><div><!-- PH_BR_DESC_PH --></div></li>', '');
INSERT INTO content (id, lang, content_start, content_end) VALUES (100, 'hu',
 '<div class="offer"><h1><!-- PH_BR_TITLE_PH --></h1><!-- PH_BR_IMAGE_PH --><a class="kedvencek-gomb">Kedvenc</a><a class="ertekeles-gomb">Értékelés</a><div><!-- PH_BR_DESC_PH --></div><!-- PH_BUTTONS_BORROW_PH --><!-- PH_BUTTONS_GALLERY_PH --><!-- PH_BLOCK_HOMEPAGE_PH --><!-- PH_BLOCK_FACEBOOK_PH --><!-- PH_BLOCK_INSTAGRAM_PH --><!-- PH_BLOCK_YOUTUBE_PH --><!-- PH_BLOCK_WIKIPEDIA_PH --><!-- PH_BLOCK_TICKET_PH --><!-- PH_BLOCK_BOOKING_PH --><!-- PH_BLOCK_WEBSHOP_PH --><!-- PH_BLOCK_TWITTER_PH -->', '</div>');
INSERT INTO offer (id, lang, name, long_description, urls, galleries) VALUES (1, 'hu', 'Kerékpártúra a Balaton körül',
 '<p>Egynapos túra bérelhető kerékpárral.</p>',
 '[{"type":10,"url":"https://example.com/kolcsonzes","label":"Kölcsönzés"},{"type":80,"url":"https://example.com","label":"Honlap"},{"type":20,"url":"https://example.com/facebook","label":"Facebook"}]',
 '["tura"]');
INSERT INTO offer (id, lang, name, long_description) VALUES (2, 'hu', 'Vártúra Egerben', '<p>Séta az egri várban.</p>');
